public final class PlayerStats {
}
