/*
 * Checks that a list of component bindings has no dependency cycle. buildGraph makes one node per
 * binding and indexes the nodes by the types they provide. It rejects a second value binding for
 * the same type and links each node to the providers of its direct dependencies. validateGraph
 * then runs Kahn's algorithm over those links, removing nodes whose dependency set has emptied.
 * The sort changes the nodes as it runs, so each call builds a fresh graph.
 */
package app.di;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

abstract class ComponentGraphValidator {
   // Topologically sorts the components and throws if some of them form a dependency cycle.
   static void validateGraph(List bindings) {
      Set nodes = buildGraph(bindings);
      Set roots = findRoots(nodes);
      // Counts nodes taken from the root set. Members of a cycle never reach zero dependencies, so
      // the count falls short of the binding count.
      int visited = 0;

      while(!roots.isEmpty()) {
         TaskNode node = (TaskNode)roots.iterator().next();
         roots.remove(node);
         ++visited;
         Iterator dependents = node.getDependents().iterator();

         while(dependents.hasNext()) {
            TaskNode dependent = (TaskNode)dependents.next();
            // Removing the processed node may empty the dependent's set. After the first scan,
            // this is the only way a node joins the roots.
            dependent.removeDependency(node);
            if (dependent.hasNoDependencies()) {
               roots.add(dependent);
            }
         }
      }

      if (visited != bindings.size()) {
         ArrayList cycle = new ArrayList();
         Iterator nodeIterator = nodes.iterator();

         while(nodeIterator.hasNext()) {
            TaskNode node = (TaskNode)nodeIterator.next();
            // Dependents are never removed, so this test uses the original links, while the
            // dependency set still holds only unprocessed nodes. For example, if bindings A and B
            // need each other, neither starts as a root, visited stays 0 against 2, and both
            // bindings are reported.
            if (!node.hasNoDependencies() && !node.hasNoDependents()) {
               cycle.add(node.getBinding());
            }
         }

         throw new DependencyCycleException(cycle);
      }
   }

   private static Set findRoots(Set nodes) {
      HashSet roots = new HashSet();
      Iterator nodeIterator = nodes.iterator();

      while(nodeIterator.hasNext()) {
         TaskNode node = (TaskNode)nodeIterator.next();
         if (node.hasNoDependencies()) {
            roots.add(node);
         }
      }

      return roots;
   }

   private static Set buildGraph(List bindings) {
      Map graph = new HashMap(bindings.size());
      Iterator bindingIterator = bindings.iterator();

      while(bindingIterator.hasNext()) {
         Binding binding = (Binding)bindingIterator.next();
         TaskNode node = new TaskNode(binding);
         Iterator types = binding.getProvidedTypes().iterator();

         while(types.hasNext()) {
            Class type = (Class)types.next();
            // The flag is true for non-value bindings, so a value binding and a non-value binding
            // of the same type go into separate entries.
            ComponentKey key = new ComponentKey(type, !binding.isValueBinding());
            if (!graph.containsKey(key)) {
               graph.put(key, new HashSet());
            }

            Set providers = (Set)graph.get(key);
            // Only entries for value bindings (flag false) refuse a second provider; several
            // non-value bindings may share one type.
            if (!providers.isEmpty() && !key.required) {
               throw new IllegalArgumentException(String.format("Multiple components provide %s.", type));
            }

            providers.add(node);
         }
      }

      Iterator providerSets = graph.values().iterator();

      while(providerSets.hasNext()) {
         // A node that provides several types is in several provider sets and is visited once per
         // set; the HashSet links absorb the repeats.
         Iterator nodeIterator = ((Set)providerSets.next()).iterator();

         while(nodeIterator.hasNext()) {
            TaskNode node = (TaskNode)nodeIterator.next();
            Iterator dependencyIterator = node.getBinding().getDependencies().iterator();

            while(dependencyIterator.hasNext()) {
               ErrorResult dependency = (ErrorResult)dependencyIterator.next();
               // Only direct entries make links, looked up by type and required flag. A dependency
               // with no registered provider is skipped.
               if (dependency.isDirect()) {
                  Set providers = (Set)graph.get(new ComponentKey(dependency.getType(), dependency.isRequired()));
                  if (providers != null) {
                     Iterator providerIterator = providers.iterator();

                     while(providerIterator.hasNext()) {
                        TaskNode provider = (TaskNode)providerIterator.next();
                        // The consumer records the provider as a dependent, and the provider
                        // records the consumer as a dependency. The sort therefore starts from
                        // nodes that no other node consumes, and a cycle blocks it either way.
                        node.addDependent(provider);
                        provider.addDependency(node);
                     }
                  }
               }
            }
         }
      }

      HashSet allNodes = new HashSet();
      Iterator values = graph.values().iterator();

      while(values.hasNext()) {
         Set providers = (Set)values.next();
         allNodes.addAll(providers);
      }

      return allNodes;
   }

   private static class ComponentKey {
      private final Class type;
      private final boolean required;

      private ComponentKey(Class type, boolean required) {
         this.type = type;
         this.required = required;
      }

      @Override
      public boolean equals(Object other) {
         if (other instanceof ComponentKey) {
            ComponentKey key = (ComponentKey)other;
            return key.type.equals(this.type) && key.required == this.required;
         } else {
            return false;
         }
      }

      @Override
      public int hashCode() {
         // Mixes the type's hash with the flag's hash and agrees with equals, which compares the
         // same two fields.
         return (this.type.hashCode() ^ 1000003) * 1000003 ^ Boolean.valueOf(this.required).hashCode();
      }
   }

   private static class TaskNode {
      private final Set dependents = new HashSet();
      private final Set dependencies = new HashSet();
      private final Binding binding;

      TaskNode(Binding binding) {
         this.binding = binding;
      }

      void addDependent(TaskNode node) {
         this.dependents.add(node);
      }

      void addDependency(TaskNode node) {
         this.dependencies.add(node);
      }

      Binding getBinding() {
         return this.binding;
      }

      Set getDependents() {
         return this.dependents;
      }

      boolean hasNoDependents() {
         return this.dependents.isEmpty();
      }

      boolean hasNoDependencies() {
         return this.dependencies.isEmpty();
      }

      void removeDependency(TaskNode node) {
         this.dependencies.remove(node);
      }
   }
}
