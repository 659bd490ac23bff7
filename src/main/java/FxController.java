public final class FxController {
}
