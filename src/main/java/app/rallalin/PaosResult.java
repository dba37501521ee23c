/*
 * Final outcome of one PAOS run, as returned by PaosController.performPaos.
 */
package app.rallalin;

/**
 * <p>
 * PaosResult.</p>
 *
 */
public enum PaosResult {
   OK,
   CLIENT_ERROR,
   SERVER_ERROR,
   STOPPED,
   TRUSTED_CHANNEL_ESTABLISHMENT_FAILED,
   EL_NOT_SUPPORTED,
   CONNECTION_ESTABLISHMENT_ERROR,
   CONNECTION_ERROR,
   CARD_UNRECOVERABLY_LOST,
}
