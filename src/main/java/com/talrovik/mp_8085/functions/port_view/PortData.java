/*
 * Pairs a port address with the data byte last shown for it.
 */
package com.talrovik.mp_8085.functions.port_view;

public class PortData {
   public int ADDRESS=0x00;
   public int DATA=0x00;

    public PortData(int port_address, int data) {
        ADDRESS=port_address;
        DATA=data;
    }
}
