/**
 * Plain holder whose public fields are set by callers.
 */
public final class ShopEntry {

    public int price;

    public String itemName;

    public short quantityMin;

    public short quantityMax;
}
