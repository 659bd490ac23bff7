public final class Screen {
}
