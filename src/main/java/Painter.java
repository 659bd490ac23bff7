public final class Painter {
}
