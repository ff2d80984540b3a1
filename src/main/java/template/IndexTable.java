package template;

/**
 * Plain holder: firstVertex and lastVertex both start at 0 and pieceTypes stays null until set.
 */
final class IndexTable
{
    public int firstVertex;
    public int lastVertex;
    public int[] pieceTypes;
    
    public IndexTable() {
        this.firstVertex = 0;
        this.lastVertex = 0;
    }
}
