/*
 * Device models with a dedicated printer module, each carrying a numeric id and the normalized
 * model string that PrinterManager matches against Build.MODEL.
 */
package br.com.talrezo.printer.Util;

public enum EnumPos {
    A920(1,"A920"),
    APOSA8OVS(2,"APOSA8OVS"),
    VerifoneCarbon10(3,"VerifoneCarbon10"),
    GPOS700(4,"GPOS700"),
    N910(5,"N910"),
    WIZARPOSQ2(6,"WIZARPOSQ2"),
    EP5855(7,"EP5855"),
    X990(8,"X990"),
    DEFAULT(9,"DEFAULT"),
    GPOS700X(10,"GPOS700X"),
    GPOS780(11,"GPOS780"),
    GPOS720(12,"GPOS720"),
    NEW9220(13, "NEW9220"),
    P3HB(14, "P3HB"),
    P2A11(15, "P2A11"),
    P3H(16, "P3H"),
    GPOS760(17,"GPOS760"),
    GPOS790(18,"GPOS790"),
    P3MIXB(19,"P3MIXB");


    private final int idPos;

    private final String namePos;

    /**
     * Does a linear, exact, case-sensitive comparison against namePos. "DEFAULT" itself also
     * counts as a match, and null returns false.
     */
    public static boolean existeIntegracao(String buildName){
        EnumPos[] values = EnumPos.values();
        for (EnumPos posIntegracao : values) {
            if(posIntegracao.namePos.equals(buildName)){
                return true;
            }
        }
        return false;
    }
    EnumPos(int idPos, String namePos) {
        this.idPos = idPos;
        this.namePos = namePos;
    }

}
