/*
 * Mutable holder of a direction, index and start/end offsets, which default to BACK, 0, -1 and -1.
 */
package placement;

public class Placement {
  public Direction direction      = Direction.BACK;
  public int       index          = 0;
  public int       startOffset    = -1;
  public int       endOffset      = -1;
}
