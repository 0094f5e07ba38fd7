package apms;

public final class NotificationOptions {
   public final boolean flagA;
   public final boolean flagB;
   public final boolean flagC;
   public final boolean flagD;

   /**
    * Copies the builder's flags. All four start false, flagC and flagD by Java's field default.
    */
   public NotificationOptions(NotificationOptions.Builder builder) {
      this.flagA = builder.flagA;
      this.flagB = builder.flagB;
      this.flagC = builder.flagC;
      this.flagD = builder.flagD;
   }

   public static final class Builder {
      public boolean flagA = false;
      public boolean flagB = false;
      public boolean flagC;
      public boolean flagD;
   }
}
