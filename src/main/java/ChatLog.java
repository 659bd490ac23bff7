public final class ChatLog {
}
