/*
 * Read-only view of a listed item: its code, names, market and code type.
 */
package com.elrivia.corelib.shared.ItemMaster;

public interface IStructItemCode {
    String getCode();

    String getName();

    String getDivName();

    char getMarketType();

    char getCodeType();

    String getMarketTypeText();
}
