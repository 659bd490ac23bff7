/*
 * Holds one static, publicly shared Vector named records; the class has no methods.
 */
import java.util.Vector;

public final class AccountState {

    public static Vector records = new Vector();
}
