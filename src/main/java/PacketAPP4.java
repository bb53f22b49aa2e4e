/**
 * Flags of model 4, read by CountDownUPS; no product id selects this model.
 */
class PacketAPP4 {
  /**
   * Starting values: no command, no countdown, battery not low.
   */
  public static int upscommand = 0;
  public static boolean countdownthreadflag = false;
  public static boolean lowbatteryBO = false;
}
