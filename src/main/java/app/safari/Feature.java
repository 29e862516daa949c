/*
 * Gives each feature a single bit so a set of features can be held and tested as one long bitmask.
 */
package app.safari;

public enum Feature {
  Sea(1),
  Property(2),
  Tracking(4),
  Alert(8),
  Simu(16),
  RescueOrganisation(32);
  
  private final int mask;
  
  Feature(int mask) {
    this.mask = mask;
  }
  
  public boolean includes(long features) {
    // Any shared bit counts; e.g. features 6 includes Property (2) and Tracking (4) but not Sea
    // (1).
    return (features & mask) != 0;
  }
}
