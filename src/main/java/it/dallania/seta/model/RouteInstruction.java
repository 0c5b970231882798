package it.dallania.seta.model;

/**
 * One row of the route steps list. instructionText is HTML. instructionType is the name of the
 * drawable shown next to it: "walking", "bus", or "dot" for the start and end addresses.
 */
public class RouteInstruction {

    String instructionText;
    String instructionType;

    public RouteInstruction(String instructionText, String instructionType) {
        this.instructionText = instructionText;
        this.instructionType = instructionType;
    }

    public String getInstructionText() {
        return instructionText;
    }

    public String getInstructionType() {
        return instructionType;
    }
}
