/*
 * Holds the fields of an encrypted key to load and flattens them into one byte array with
 * getBytes. Instances come only from the nested Builder, because the constructor is private. The
 * builder starts every number at zero and both arrays at null. getBytes writes the two indexes,
 * the type and the key length as single bytes, then the key, then the check-value length and the
 * check value.
 */
package com.android.topwise.mposusdk.encrypt;

/**
 * 加密的密钥数据
 *
 */
public class LoadEnKeyData {

    /**
     * 类型：int
     * 目前仅支持0：TMK，0：Tpk，0：MacKey
     */
    private int mainKeyIndex;

    /**
     * 工作秘钥Index
     */
    private int workKeyIndex;

    /**
     * 目前仅支持0：TMK，0：TPK，0：MacKey
     */
    private int workKeyType;

    /**
     * 有效值：16,24
     */
    private int keyLength;


    /**
     * 密钥数据
     */
    private byte[] enKeyData;

    /**
     * kcv长度
     */
    private int kcvLength;

    /**
     * 密钥校验值
     */
    private byte[] kcvData;


    private LoadEnKeyData(int mainKeyIndex, int workKeyIndex, int workKeyType, int keyLength, byte[] enKeyData, int kcvLength, byte[] kcvData) {
        this.mainKeyIndex = mainKeyIndex;
        this.workKeyIndex = workKeyIndex;
        this.workKeyType = workKeyType;
        this.keyLength = keyLength;
        this.enKeyData = enKeyData;
        this.kcvLength = kcvLength;
        this.kcvData = kcvData;
    }

    public int getMainKeyIndex() {
        return mainKeyIndex;
    }

    public int getWorkKeyIndex() {
        return workKeyIndex;
    }

    public int getWorkKeyType() {
        return workKeyType;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public byte[] getEnKeyData() {
        return enKeyData;
    }

    public int getKcvLength() {
        return kcvLength;
    }

    public byte[] getKcvData() {
        return kcvData;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Layout: mainKeyIndex, workKeyIndex, workKeyType and keyLength (one byte each), keyLength
     * bytes of key, one byte of kcvLength, then kcvLength bytes of check value. Example: keyLength
     * 16 and kcvLength 4 give 4+16+1+4 = 25 bytes, with kcvLength at index 20 and the check value
     * at 21..24.
     */
    public byte[] getBytes() {
        byte[] datas = new byte[4 + keyLength + 1 + kcvLength];
        // Casting keeps only the low 8 bits, so a value above 255 wraps; for example, 256 becomes
        // 0.
        datas[0] = (byte) mainKeyIndex;
        datas[1] = (byte) workKeyIndex;
        datas[2] = (byte) workKeyType;
        datas[3] = (byte) keyLength;
        // enKeyData must hold at least keyLength bytes, or arraycopy throws.
        System.arraycopy(enKeyData, 0, datas, 4, keyLength);
        datas[4 + keyLength] = (byte) kcvLength;
        // With kcvLength 0 the check value is skipped, so kcvData may stay null.
        if (kcvLength > 0) {
            System.arraycopy(kcvData, 0, datas, 5 + keyLength, kcvLength);
        }
        return datas;
    }

    public static class Builder {

        /**
         * 类型：int
         * 目前仅支持0：TMK，0：Tpk，0：MacKey
         */
        private int mainKeyIndex = 0;

        /**
         * 工作秘钥Index
         */
        private int workKeyIndex = 0;

        /**
         * 目前仅支持0：TMK，0：TPK，0：MacKey
         */
        private int workKeyType = 0;

        /**
         * 有效值：16,24
         */
        private int keyLength = 0;


        /**
         * 密钥数据
         */
        private byte[] enKeyData = null;

        /**
         * kcv长度
         */
        private int kcvLength = 0;

        /**
         * 密钥校验值
         */
        private byte[] kcvData = null;


        public Builder setMainKeyIndex(int mainKeyIndex) {
            this.mainKeyIndex = mainKeyIndex;
            return this;
        }

        public Builder setWorkKeyIndex(int workKeyIndex) {
            this.workKeyIndex = workKeyIndex;
            return this;
        }



        public Builder setWorkKeyType(int workKeyType) {
            this.workKeyType = workKeyType;
            return this;
        }


        public Builder setKeyLength(int keyLength) {
            this.keyLength = keyLength;
            return this;
        }


        /**
         * A null argument is ignored and the earlier value is kept, so passing null never clears a
         * key set before.
         */
        public Builder setEnKeyData(byte[] enKeyData) {
            if(enKeyData!=null){
                this.enKeyData = enKeyData;
            }
            return this;
        }

        public Builder setKcvLength(int kcvLength) {
            this.kcvLength = kcvLength;
            return this;
        }

        public Builder setKcvData(byte[] kcvData) {
            if(kcvData!=null){
                this.kcvData = kcvData;
            }
            return this;
        }

        public LoadEnKeyData build() {
            return new LoadEnKeyData(mainKeyIndex, workKeyIndex, workKeyType, keyLength, enKeyData, kcvLength, kcvData);
        }
    }
}
