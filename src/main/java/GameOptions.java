public final class GameOptions {
}
