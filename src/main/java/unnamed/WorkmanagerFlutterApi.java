/*
 * Sends onTaskStopped calls from the host to Dart over a pigeon-named message channel, encoding
 * the arguments with one codec shared by all instances.
 */
package unnamed;

public final class WorkmanagerFlutterApi {
   public final BinaryMessenger binaryMessenger;
   public final String messageChannelSuffix;
   /**
    * Built once when the class loads; its value is fetched through getValue on each message.
    */
   public static final LazyCodec codec;

   static {
      Initializer initializer = new Initializer(8);
      codec = new LazyCodec(initializer);
   }

   public WorkmanagerFlutterApi(BinaryMessenger binaryMessenger) {
      binaryMessenger.getClass();
      this.binaryMessenger = binaryMessenger;
      this.messageChannelSuffix = "";
   }

   public void onTaskStopped(String inputData, long stopReason, ReplyCallback callback) {
      inputData.getClass();
      // messageChannelSuffix is always empty here, so the channel is the bare pigeon name. A
      // non-empty value would be appended after a dot.
      String separatedMessageChannelSuffix = this.messageChannelSuffix.length() > 0 ? "." + this.messageChannelSuffix : "";
      String channelName = "dev.flutter.pigeon.workmanager_platform_interface.WorkmanagerFlutterApi.onTaskStopped" + separatedMessageChannelSuffix;
      MessageCodec value = (MessageCodec) codec.getValue();
      // Encodes inputData and then stopReason, and hands the reply to a handler that holds the
      // callback and the channel name.
      new ReminderStore(this.binaryMessenger, channelName, value, 3).sendMessage(Codecs.encode(inputData, stopReason), new ReminderChannelHandler(callback, channelName));
   }
}
