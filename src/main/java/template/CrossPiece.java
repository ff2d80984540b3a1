package template;

/**
 * The four points of a crossing rail piece.
 */
final class CrossPiece extends CurvePiece
{
}
