package com.zennevio.atmos_jsbridge_enhanced_implementation;

public final class R {
  private R() {
  }
}
