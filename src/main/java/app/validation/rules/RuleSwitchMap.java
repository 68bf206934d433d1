/*
 * Ordinal table for ChecksumAlgorithm where LUHN gives 1 and ANY 2; NONE and any other constant
 * read 0, unlike LuhnSwitchMap.
 */
package app.validation.rules;

import app.validation.rules.checksum.ChecksumAlgorithm;

public final class RuleSwitchMap {
    public static final int[] $SwitchMap$app$validation$rules$checksum$ChecksumAlgorithm = new int[ChecksumAlgorithm.values().length];

    static {
        $SwitchMap$app$validation$rules$checksum$ChecksumAlgorithm[ChecksumAlgorithm.LUHN.ordinal()] = 1;
        $SwitchMap$app$validation$rules$checksum$ChecksumAlgorithm[ChecksumAlgorithm.ANY.ordinal()] = 2;
    }
}
