/**
 * Plain record of four public values; it has no behavior of its own.
 */
public final class ShopEntry {

    public int spiritId;

    public String itemName;

    public short level;

    public short ratio;
}
