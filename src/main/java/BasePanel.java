public class BasePanel {
}
