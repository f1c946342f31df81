/*
 * Converts ten bytes into tolerance coefficients for four color-difference formulas, grouped as
 * three, three, two and two bytes. Each raw byte is divided by 10. A group is filled only when its
 * first byte does not read as 0xff; otherwise every field of that group stays null. Boxed Double
 * fields let callers tell a missing group (null) from a real value.
 */
package com.zenbeza.colorimeter.entity;

import com.zenbeza.colorimeter.utils.ByteUtils;

/**
 * 色差容差系数：10 字节
 */
public class CoefficientConfig {
    /**
     * These fields have package access, so other classes in this package can read or set them
     * without the accessors.
     */
    Double e_94_kl;
    Double e_94_kc;
    Double e_94_kh;

    Double e_00_kl;
    Double e_00_kc;
    Double e_00_kh;

    Double e_cmc_l;
    Double e_cmc_c;

    Double e_bfd_l;
    Double e_bfd_c;

    public CoefficientConfig() {
    }

    public CoefficientConfig(byte[] data) {
        // Only the group's first byte is tested; the other bytes of the group are converted
        // whatever they hold.
        if (ByteUtils.byteToInt(ByteUtils.subBytes(data,0,1)) !=0xff){
            // Dividing by 10 gives one decimal of precision: a byte read as 15 gives 1.5, and 10
            // gives 1.0.
            this.e_94_kl = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,0,1))))/10;
            this.e_94_kc = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,1,1))))/10;
            this.e_94_kh = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,2,1))))/10;
        }
        if (ByteUtils.byteToInt(ByteUtils.subBytes(data,3,1)) !=0xff){
            this.e_00_kl = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,3,1))))/10;
            this.e_00_kc = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,4,1))))/10;
            this.e_00_kh = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,5,1))))/10;
        }

        // This group and the last one hold two values each, at bytes 6-7 and 8-9. The input
        // therefore needs all ten bytes whenever the final group is present.
        if (ByteUtils.byteToInt(ByteUtils.subBytes(data,6,1)) !=0xff){
            this.e_cmc_l = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,6,1))))/10;
            this.e_cmc_c = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data,7,1))))/10;
        }

        if (ByteUtils.byteToInt(ByteUtils.subBytes(data,8,1)) !=0xff) {
            this.e_bfd_l = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data, 8, 1)))) / 10;
            this.e_bfd_c = ((double) (ByteUtils.byteToInt(ByteUtils.subBytes(data, 9, 1)))) / 10;
        }
    }

    public Double getE_cmc_l() {
        return e_cmc_l;
    }

    public void setE_cmc_l(Double e_cmc_l) {
        this.e_cmc_l = e_cmc_l;
    }

    public Double getE_cmc_c() {
        return e_cmc_c;
    }

    public void setE_cmc_c(Double e_cmc_c) {
        this.e_cmc_c = e_cmc_c;
    }

    public Double getE_94_kl() {
        return e_94_kl;
    }

    public void setE_94_kl(Double e_94_kl) {
        this.e_94_kl = e_94_kl;
    }

    public Double getE_94_kc() {
        return e_94_kc;
    }

    public void setE_94_kc(Double e_94_kc) {
        this.e_94_kc = e_94_kc;
    }

    public Double getE_94_kh() {
        return e_94_kh;
    }

    public void setE_94_kh(Double e_94_kh) {
        this.e_94_kh = e_94_kh;
    }

    public Double getE_00_kl() {
        return e_00_kl;
    }

    public void setE_00_kl(Double e_00_kl) {
        this.e_00_kl = e_00_kl;
    }

    public Double getE_00_kc() {
        return e_00_kc;
    }

    public void setE_00_kc(Double e_00_kc) {
        this.e_00_kc = e_00_kc;
    }

    public Double getE_00_kh() {
        return e_00_kh;
    }

    public void setE_00_kh(Double e_00_kh) {
        this.e_00_kh = e_00_kh;
    }

    public Double getE_bfd_l() {
        return e_bfd_l;
    }

    public void setE_bfd_l(Double e_bfd_l) {
        this.e_bfd_l = e_bfd_l;
    }

    public Double getE_bfd_c() {
        return e_bfd_c;
    }

    public void setE_bfd_c(Double e_bfd_c) {
        this.e_bfd_c = e_bfd_c;
    }



}
