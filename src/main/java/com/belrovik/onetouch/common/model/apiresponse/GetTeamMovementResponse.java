/*
 * Serializable holder of two separate lists, TeamMovement entries and TeamMovementEvent entries;
 * no code here links one list to the other.
 */
package com.belrovik.onetouch.common.model.apiresponse;

import com.belrovik.onetouch.common.model.internal.TeamMovement;
import com.belrovik.onetouch.common.model.internal.TeamMovementEvent;

import java.io.Serializable;
import java.util.List;

public class GetTeamMovementResponse implements Serializable
{
    public List<TeamMovement> team_movement;
    public List<TeamMovementEvent> event;

}
