package cyrato.model;

/**
 * Request and reply of validateVoucher. The request carries voucher_code and package_id; the
 * reply's data is the amount left to pay.
 */
public class Voucher {
    private String voucher_code;
    private String package_id;
    /**
     * Boxed, so an absent amount stays null.
     */
    private Double data;

    public String getVoucher_code() {
        return voucher_code;
    }

    public void setVoucher_code(String voucher_code) {
        this.voucher_code = voucher_code;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public Double getData() {
        return data;
    }
}
