/*
 * Static helpers around two crypto libraries: a one-way SHA-256 digest, and a two-way encryption
 * whose result gets twenty trailing spaces.
 */
package com.elrivia.corelib.commexpert.utill;

import com.cubeone.CubeOneKSI;
import com.ksign.securedb.api.SDBCryptoSHA;

public class ExpertUtill {
    /**
     * 단방향 sha256 암호화
     */
    public static String getEncryptPasswordSHA(String sValue){
        return SDBCryptoSHA.DigestSha256(sValue);
    }

    /**
     * 양방향 암호화 (결과 뒤에 공백 20자를 붙임)
     */
    public static String getEncryptPassword(String sValue){
        StringBuffer result = new StringBuffer();

        // The library writes its output into result instead of returning it.
        CubeOneKSI.CoEncPlnTo64(sValue, result);
        return result.toString()+"                    ";
    }
}
