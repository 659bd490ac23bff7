/** A team the player belongs to, left through dialog 1002. */
public final class Team {

    public final byte id;

    private Team(byte id) {
        this.id = id;
    }

    public static Team get(byte id) {
        return new Team(id);
    }

    /** Leaves the team, as menu 28's "leave team" row does. */
    public final void leave() {
        GameCanvas.postEvent(null, 20);
    }
}
