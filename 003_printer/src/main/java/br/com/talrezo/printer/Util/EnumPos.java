/*
 * Lists the terminal models that have a printer integration, each with a numeric id and a name
 * string. existeIntegracao checks a model string against those names by exact, case-sensitive
 * match, and DEFAULT stands for any unrecognised terminal.
 */
package br.com.talrezo.printer.Util;

/**
 * Enum de POS disponíveis
 */
public enum EnumPos {

    A920(1, "A920"),
    APOSA8OVS(2, "APOSA8OVS"),
    VerifoneCarbon10(3, "VerifoneCarbon10"),
    GPOS700(4, "GPOS700"),
    N910(5, "N910"),
    WIZARPOSQ2(6, "WIZARPOSQ2"),
    EP5855(7, "EP5855"),
    X990(8, "X990"),
    DEFAULT(9, "DEFAULT"),
    GPOS700X(10, "GPOS700X"),
    GPOS780(11, "GPOS780");

    private final int  idPos;
    private final String namePos;

    /**
     * A null argument returns false, because equals never matches null.
     */
    public static boolean existeIntegracao(String buildName) {
        boolean existe = false;
        for (EnumPos posIntegracao : EnumPos.values()) {
            if (posIntegracao.namePos.equals(buildName)) {
                existe = true;
                break;
            }
        }
        return existe;
    }

    EnumPos(int idPos, String namePos) {
        this.idPos = idPos;
        this.namePos = namePos;
    }
}
