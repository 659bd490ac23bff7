public final class AccountState {
}
