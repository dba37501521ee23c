/*
 * Extends Component and Stateful with getters for key parameters, status information, a Labeled
 * holder and configuration.
 */
package service.contract;

import base.Component;
import base.Stateful;

import protocol.KeyParams;
import protocol.StatusInfo;

import config.SessionConfig;

public interface Session extends Component, Stateful {

    KeyParams getParams();

    StatusInfo getStatusInfo();

    Labeled getLabeled();

    SessionConfig getConfig();

}
