package secondIcon;

/** A requirement that MissingRequirementException names through its toString. */
public interface Requirement {
}
