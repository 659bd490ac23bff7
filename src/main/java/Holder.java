import java.util.Vector;

/**
 * Path finder on the cells of the current map (GameCanvas.mapView). A cell is x * tilesPerRow + y.
 * Paths are Vectors of Short cells in walking order, the start cell left out.
 */
public final class Holder {

    // The cell the player last chose to walk to, -1 when none.
    public static short selectedCell = -1;

    // Steps of the last path found, -1 when the last search found none.
    public static int pathLength = -1;

    // The search's parent links, kept between searches for a map of the same size.
    public static Object parentLinks;

    /**
     * True when (x, y) lies on the map and can be walked on.
     */
    public static boolean isOpen(int x, int y) {
        Loader view = GameCanvas.mapView;
        if (x < 0 || y < 0 || y >= view.tilesPerRow || view.tilesPerRow == 0) {
            return false;
        }
        return isOpen(x * view.tilesPerRow + y);
    }

    public static boolean isOpen(int cell) {
        short[] cells = GameCanvas.mapView.cells;
        return cell >= 0 && cell < cells.length && cells[cell] >= 0;
    }

    /**
     * Returns the open cell nearest to a closed one, searching square rings of growing size; the
     * cell itself when no open cell is near.
     */
    public static int nearestOpenCell(int cell) {
        Loader view = GameCanvas.mapView;
        if (view.tilesPerRow == 0) {
            return cell;
        }
        int x = cell / view.tilesPerRow;
        int y = cell % view.tilesPerRow;
        for (int r = 1; r < 8; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dy = -r; dy <= r; dy++) {
                    if ((dx == -r || dx == r || dy == -r || dy == r) && isOpen(x + dx, y + dy)) {
                        return (x + dx) * view.tilesPerRow + y + dy;
                    }
                }
            }
        }
        return cell;
    }

    /**
     * Fills path with the cells from cell (ax, ay) to cell (bx, by).
     */
    public static void findPath(int ax, int ay, int bx, int by, Vector path) {
        int rows = GameCanvas.mapView.tilesPerRow;
        fill((short) (ax * rows + ay), bx * rows + by, path);
    }

    /**
     * Replaces path with a shortest walk over open cells from origin to target, moving one cell
     * up, down, left or right per step. When target cannot be reached the walk ends on the
     * reachable cell nearest to it.
     */
    public static void fill(short origin, int target, Vector path) {
        path.removeAllElements();
        pathLength = -1;
        Loader view = GameCanvas.mapView;
        int rows = view.tilesPerRow;
        int count = view.cells.length;
        if (rows == 0 || origin < 0 || origin >= count || target < 0 || target >= count) {
            return;
        }
        short[] parent;
        if (parentLinks instanceof short[] && ((short[]) parentLinks).length == count) {
            parent = (short[]) parentLinks;
        } else {
            parent = new short[count];
            parentLinks = parent;
        }
        for (int i = 0; i < count; i++) {
            parent[i] = -1;
        }
        short[] queue = new short[count];
        int head = 0;
        int tail = 0;
        queue[tail++] = origin;
        parent[origin] = origin;
        int tx = target / rows;
        int ty = target % rows;
        int best = origin;
        int bestDistance = Screen.abs(origin / rows - tx) + Screen.abs(origin % rows - ty);
        while (head < tail) {
            int cell = queue[head++];
            if (cell == target) {
                best = cell;
                break;
            }
            int distance = Screen.abs(cell / rows - tx) + Screen.abs(cell % rows - ty);
            if (distance < bestDistance) {
                best = cell;
                bestDistance = distance;
            }
            int x = cell / rows;
            int y = cell % rows;
            for (int d = 0; d < 4; d++) {
                int nx = x + (d == 2 ? -1 : d == 3 ? 1 : 0);
                int ny = y + (d == 0 ? -1 : d == 1 ? 1 : 0);
                if (isOpen(nx, ny)) {
                    int next = nx * rows + ny;
                    if (parent[next] == -1) {
                        parent[next] = (short) cell;
                        queue[tail++] = (short) next;
                    }
                }
            }
        }
        for (int cell = best; cell != origin; cell = parent[cell]) {
            path.insertElementAt(new Short((short) cell), 0);
        }
        pathLength = path.size();
    }
}
