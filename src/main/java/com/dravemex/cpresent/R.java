package com.dravemex.cpresent;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name=0x7f11003d;

    public static final int library_android_database_sqlcipher_author=0x7f110166;

    public static final int library_android_database_sqlcipher_authorWebsite=0x7f110167;

    public static final int library_android_database_sqlcipher_isOpenSource=0x7f110168;

    public static final int library_android_database_sqlcipher_libraryDescription=0x7f110169;

    public static final int library_android_database_sqlcipher_libraryName=0x7f11016a;

    public static final int library_android_database_sqlcipher_libraryVersion=0x7f11016b;

    public static final int library_android_database_sqlcipher_libraryWebsite=0x7f11016c;

    public static final int library_android_database_sqlcipher_licenseLink=0x7f11016d;

    public static final int library_android_database_sqlcipher_repositoryLink=0x7f11016e;

    private string() {}
  }
}
