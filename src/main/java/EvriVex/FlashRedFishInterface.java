package EvriVex;

/**
 * 
 * <p>
 * Callbacks from a flash control to its view: state codes, status messages and progress.
 * </p>
 */
public interface FlashRedFishInterface {
  void updateState(int st);

  void updateMessage(String msg);

  void updateProgress(int progress);
}
