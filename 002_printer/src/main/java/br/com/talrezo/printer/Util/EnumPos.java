package br.com.talrezo.printer.Util;

/**
 * Define o identificador de cada Pos e manipula a validação do mesmo
 *
 */
public enum EnumPos {
    /**
     * The names must equal the normalized Build.MODEL text and the constant names, because
     * PrinterManager resolves models with valueOf.
     */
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
    GPOS780(11, "GPOS780"),
    GPOS720(12, "GPOS720"),
    NEW9220(13,"NEW9220"),
    P3HB(14,"P3HB");

    private final int idPos;
    private final String namePos;

    /**
     * Busca se existe o POS atraves do buildName
     */
    public static boolean existeIntegracao(String buildName){
        EnumPos enumPos[] = EnumPos.values();
        for (EnumPos posIntegracao : enumPos) {
            if (posIntegracao.namePos.equals(buildName))
                return true;
        }
        return false;
    }

    /**
     * Construtor padrão
     */
    EnumPos(int id, String name) {
        this.idPos = id;
        this.namePos = name;
    }
}
