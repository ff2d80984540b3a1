package template;

/**
 * Plain holder: used and capacity both start at 0 and pieceTypes stays null until set.
 */
final class IndexTable
{
    public int used;
    public int capacity;
    public int[] pieceTypes;
    
    public IndexTable() {
        this.used = 0;
        this.capacity = 0;
    }
}
