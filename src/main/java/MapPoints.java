public final class MapPoints {
}
