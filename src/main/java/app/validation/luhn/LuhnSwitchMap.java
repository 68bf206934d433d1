/*
 * Ordinal table for ChecksumAlgorithm: LUHN gives 1, NONE 2, and any other constant 0, so a switch
 * can branch on plain ints.
 */
package app.validation.luhn;

import app.validation.rules.checksum.ChecksumAlgorithm;

public final class LuhnSwitchMap {
    public static final int[] $SwitchMap$app$validation$rules$checksum$ChecksumAlgorithm = new int[ChecksumAlgorithm.values().length];

    static {
        $SwitchMap$app$validation$rules$checksum$ChecksumAlgorithm[ChecksumAlgorithm.LUHN.ordinal()] = 1;
        $SwitchMap$app$validation$rules$checksum$ChecksumAlgorithm[ChecksumAlgorithm.NONE.ordinal()] = 2;
    }
}
