public final class MenuState {
}
