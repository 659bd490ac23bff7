public final class Team {
}
