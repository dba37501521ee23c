package callbacks;

/** Handed to the ident service when the customer registers for the waiting list. */
public interface ContractListener {
}
