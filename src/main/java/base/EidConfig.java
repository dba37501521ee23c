package base;

/** Where the eID identification of a rerouted video ident goes: backend, company and token. */
public class EidConfig {
    public String apiHost;
    public String companyId;
    public String transactionToken;

    public String getEndpoint() {
        return apiHost;
    }

    public String getCompanyId() {
        return companyId;
    }

    public String getTransactionToken() {
        return transactionToken;
    }
}
