/*
 * Holds one item's code, names and market and code-type chars, and orders items by name so that
 * sorted collections of them follow their display names.
 */
package com.elrivia.corelib.shared.ItemMaster;

public class ItemCode implements IStructItemCode, Comparable<ItemCode> {
    //    주식 공통 변수
    String m_sCode;
    String m_sFullCode;
    String m_sKorName;
    String m_sEngName = "";
    char m_cCodeType;
    char m_cMarketType;

    public ItemCode() {
    }

    public ItemCode(String sCode, String sName, char cMarket) {
        m_sCode = sCode;
        m_sKorName = sName;
        m_cMarketType = cMarket;
    }

    public String getFullCode() {
        return m_sFullCode;
    }

    @Override
    public String getName() {
        return m_sKorName;
    }

    @Override
    public String getDivName() {
        return m_sKorName;
    }

    public String getEngName() {
        return m_sEngName;
    }

    @Override
    public String getCode() {
        return m_sCode;
    }

    @Override
    public char getCodeType() {
        return m_cCodeType;
    }

    @Override
    public char getMarketType() {
        return m_cMarketType;
    }

    @Override
    public String getMarketTypeText() {
        // 'P' maps to KOSPI and 'Q' to KOSDAQ; any other market char comes back as its
        // one-character string, so 'X' gives "X".
        switch (m_cMarketType) {
            case 'P':
                return "KOSPI";
            case 'Q':
                return "KOSDAQ";
        }
        return String.valueOf(m_cMarketType);
    }

    @Override
    public int compareTo(ItemCode item) {
        return getName().compareTo(item.getName());
    }
}
