public final class NamedEntry {
}
