package it.dallania.seta.model;

import java.io.Serializable;

/**
 * Reply of the purchase: pagamento.result is the URL of the payment page.
 */
public class RicaricaPagamento implements Serializable {

    boolean success;
    Pagamento pagamento;

    public boolean isSuccess() {
        return success;
    }

    public Pagamento getPagamento() {
        return pagamento;
    }

    public static class Pagamento implements Serializable {

        String result;

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
