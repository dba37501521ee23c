/*
 * Progress of ICE candidate gathering: not started, in progress, or finished.
 */
package fm.liveswitch;

public enum IceGatheringState {
    New, Gathering, Complete
}
