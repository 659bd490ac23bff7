public final class Session extends Thread {
}
