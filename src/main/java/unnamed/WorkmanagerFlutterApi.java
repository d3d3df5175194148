package unnamed;

public final class WorkmanagerFlutterApi {
   public final BinaryMessenger a;
   public final String b;
   /**
    * Codec created lazily and shared by every instance.
    */
   public static final LazyCodec c;

   static {
      Initializer initializer = new Initializer(8);
      c = new LazyCodec(initializer);
   }

   public WorkmanagerFlutterApi(BinaryMessenger binaryMessenger) {
      // A null messenger is rejected at construction.
      binaryMessenger.getClass();
      this.a = binaryMessenger;
      this.b = "";
   }

   public void onTaskStopped(String inputData, long stopReason, ReplyCallback callback) {
      inputData.getClass();
      // b is always empty here, so the channel is the bare pigeon name. A non-empty value would be
      // appended after a dot.
      String separatedMessageChannelSuffix = this.b.length() > 0 ? "." + this.b : "";
      String channelName = "dev.flutter.pigeon.workmanager_platform_interface.WorkmanagerFlutterApi.onTaskStopped" + separatedMessageChannelSuffix;
      MessageCodec value = (MessageCodec) c.getValue();
      new ReminderStore(this.a, channelName, value, 3).sendMessage(Codecs.encode(inputData, stopReason), new ReminderChannelHandler(callback, channelName));
   }
}
