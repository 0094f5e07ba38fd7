package apms;

public final class NotificationOptions {
   public final boolean soundEnabled;
   public final boolean lightsEnabled;
   public final boolean vibrateEnabled;
   public final boolean badgeEnabled;

   /**
    * Copies the builder's flags. All four start false, vibrateEnabled and badgeEnabled by Java's
    * field default.
    */
   public NotificationOptions(NotificationOptions.Builder builder) {
      this.soundEnabled = builder.soundEnabled;
      this.lightsEnabled = builder.lightsEnabled;
      this.vibrateEnabled = builder.vibrateEnabled;
      this.badgeEnabled = builder.badgeEnabled;
   }

   public static final class Builder {
      public boolean soundEnabled = false;
      public boolean lightsEnabled = false;
      public boolean vibrateEnabled;
      public boolean badgeEnabled;
   }
}
