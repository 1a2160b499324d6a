package br.com.quadaro.taxi.drivermachine.util;

/**
 * Classe utilitária para identificar a bandeira de um número de cartão de crédito
 */
public class CreditCardUtil {

    /**
     * Identifica a bandeira do cartão e valida o tamanho do número
     *
     * @param creditCard
     * @return vazio se for inválido, senão retorna a bandeira do cartao
     * @see CartaoCreditoEnum
     */
    public static String getBandeira(final String creditCard) {
        final CartaoCreditoEnum cartao = identificarCartao(creditCard);

        if (cartao != null && cartao.ehValido(creditCard)) {
            return cartao.getBandeira();
        }

        return "";
    }

    /**
     * So nao e valido se nao for possivel determinar a bandeira do cartao
     *
     * @param creditCard
     * @return a bandeira identificada, ou null
     */
    public static CartaoCreditoEnum identificarCartao(final String creditCard) {
        // se for vazio e curto é sinal de não é cartão
        if (Util.ehVazio(creditCard) || creditCard.length() < 13 || !Util.ehNumeroValido(creditCard)) {
            return null;
        }

        final String firstChar = creditCard.substring(0, 1);

        // Order matters: Visa is matched on the first digit before any two-digit prefix is tried.
        if ("4".equals(firstChar)) {
            return CartaoCreditoEnum.VISA;
        }

        final int firstTwo = Integer.parseInt(creditCard.substring(0, 2));

        if (firstTwo >= 51 && firstTwo <= 55) {
            return CartaoCreditoEnum.MASTERCARD;
        }

        if (firstTwo == 36 || firstTwo == 38) {
            return CartaoCreditoEnum.DINERSCLUB;
        }

        if (firstTwo == 34 || firstTwo == 37) {
            return CartaoCreditoEnum.AMEX;
        }

        if (firstTwo == 35) {
            return CartaoCreditoEnum.JCB;
        }

        // Either prefix 65 or 6011 counts as Discover, e.g. "6011..." or "65...".
        if (firstTwo == 65 || "6011".equals(creditCard.substring(0, 4))) {
            return CartaoCreditoEnum.DISCOVER;
        }

        // Any other number starting with 6 or 1 falls back to Hipercard.
        return "6".equals(firstChar) || "1".equals(firstChar) ? CartaoCreditoEnum.HIPERCARD : null;
    }

    /**
     * The int code selects the accepted length in ehValido and the name in getBandeira; codes
     * outside 1 to 7 reject the card.
     */
    public enum CartaoCreditoEnum {
        VISA(4),
        MASTERCARD(5),
        HIPERCARD(1),
        AMEX(3),
        DINERSCLUB(2),
        JCB(6),

        DISCOVER(7);

        private int cartao;

        CartaoCreditoEnum(int cartao) {
            this.cartao = cartao;
        }

        public boolean ehValido(final String cc) {
            switch (cartao) {
                case 1:
                    // Hipercard accepts any length that passed identificarCartao.
                    return true;
                case 2:
                    return cc.length() == 16;
                case 3:
                    return cc.length() == 15;
                case 4:
                    return (cc.length() == 13 || cc.length() == 16);
                case 5:
                    return cc.length() == 13;
                case 6:
                    return cc.length() == 13;
                case 7:
                    return cc.length() == 13;
                default:
                    return false;
            }
        }

        public String getBandeira() {
            String retorno;
            switch (cartao) {
                case 1:
                    retorno = "Hipercard";
                    break;
                case 2:
                    retorno = "Diners Club";
                    break;
                case 3:
                    retorno = "Amex";
                    break;
                case 4:
                    retorno = "Visa";
                    break;
                case 5:
                    retorno = "MasterCard";
                    break;
                case 6:
                    retorno = "JCB";
                    break;
                case 7:
                    retorno = "Discover";
                    break;
                default:
                    retorno = "";
                    break;
            }
            return retorno;
        }
    }
}
