public final class Loader {
}
