public final class Messenger {
}
