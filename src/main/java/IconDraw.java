public final class IconDraw {
}
