// Stand-in for Baidu location's Address (com.baidu.location): the full address line of a fix.
package com.baidu.location;

public class Address {
    public final String address;

    Address(String address) {
        this.address = address;
    }
}
