package template;

/**
 * The four points of a switching rail piece.
 */
final class SwitchPiece extends CurvePiece
{
}
