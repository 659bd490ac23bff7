public final class ItemStack {
}
