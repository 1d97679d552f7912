/*
 * Holds one entry for the agreement list: its id, title, whether it is required, its text and a
 * mutable agreed flag.
 */
package kr.torvavik.phantom.android.layout;

public class ContractAgreementItem {

    int contractId;

    String title;

    boolean mandatory;

    String content;

    boolean agreed;

    public ContractAgreementItem(int contractId, String title, boolean mandatory, String content) {

        this.contractId = contractId;
        this.title = title;
        this.mandatory = mandatory;
        this.content = content;

        // Every item starts unagreed. Only setAgreed changes the flag, as the adapter's checkbox
        // does.
        this.agreed = false;
    }

    public int getContractId() {

        return contractId;
    }

    public String getTitle() {

        return title;
    }

    public boolean isMandatory() {

        return mandatory;
    }

    public String getContent() {

        return content;
    }

    public boolean isAgreed() {

        return agreed;
    }

    public void setAgreed(boolean agreed) {

        this.agreed = agreed;
    }
}
